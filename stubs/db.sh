#!/usr/bin/env bash
# Stand-in for the host's database set-up: starts the local PostgreSQL cluster when it is down
# (installing Debian's package first where it is missing), recreates the database lims and its
# user lims (password lims), and loads schema.sql. Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null; then
	apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster _ status _ < <(pg_lsclusters -h | head -n 1)
[ "$status" = online ] || pg_ctlcluster "$version" "$cluster" start
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
DROP DATABASE IF EXISTS lims WITH (FORCE);
DROP ROLE IF EXISTS lims;
CREATE ROLE lims LOGIN PASSWORD 'lims';
CREATE DATABASE lims OWNER lims;
SQL
PGPASSWORD=lims psql -q -h localhost -U lims -d lims -v ON_ERROR_STOP=1 -f schema.sql
