-- Update 23: PostgreSQL LISTEN/NOTIFY trigger on the transform request table.
-- Each committed transform request is announced on channel 'domain_transform_request' with its
-- id as payload, so a listener (LISTEN domain_transform_request) can load the new transforms.
-- Re-runnable: the function is replaced and the trigger dropped before it is created.
create or replace function notify_domain_transform_request() returns trigger as $$
begin
	perform pg_notify('domain_transform_request', NEW.id::text);
	return NEW;
end;
$$ language plpgsql;

drop trigger if exists domain_transform_request_notify on domain_transform_request;

create trigger domain_transform_request_notify
	after insert on domain_transform_request
	for each row execute procedure notify_domain_transform_request();
