CREATE INDEX metrics_trial_local_id ON metrics (trial_local_id)
