#!/usr/bin/env bash
# Installs and starts what the tests need on this machine: MariaDB and PostgreSQL on localhost
# (user tester, password secret, database testdb), Chromium for Playwright, and Xvfb.
set -euo pipefail

if ! command -v mariadbd >/dev/null || ! command -v pg_ctlcluster >/dev/null \
        || ! command -v chromium >/dev/null || ! command -v xvfb-run >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server postgresql chromium xvfb
fi

# MariaDB, reached by "mysql" through Connector/J
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql -e "CREATE DATABASE IF NOT EXISTS testdb;
  CREATE USER IF NOT EXISTS 'tester'@'localhost' IDENTIFIED BY 'secret';
  CREATE USER IF NOT EXISTS 'tester'@'%' IDENTIFIED BY 'secret';
  GRANT ALL ON testdb.* TO 'tester'@'localhost';
  GRANT ALL ON testdb.* TO 'tester'@'%';"

# PostgreSQL
pg_version=$(ls /etc/postgresql | sort -n | tail -1)
pg_ctlcluster "$pg_version" main status >/dev/null 2>&1 || pg_ctlcluster "$pg_version" main start
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='tester'\"" | grep -q 1 \
    || su postgres -c "psql -c \"CREATE USER tester PASSWORD 'secret'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='testdb'\"" | grep -q 1 \
    || su postgres -c "createdb -O tester testdb"
