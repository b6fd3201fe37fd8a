CREATE INDEX metrics_local_id ON metrics (local_id)
