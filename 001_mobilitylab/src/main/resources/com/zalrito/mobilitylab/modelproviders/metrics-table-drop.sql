DROP TABLE metrics
