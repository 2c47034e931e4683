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

# Playwright cannot download its own browsers here: point it at Debian's Chromium, linked where
# Playwright looks for the revision its driver names. Maven must have fetched the driver first.
mvn -B -q dependency:resolve >/dev/null
driver_jar=$(find ~/.m2/repository/com/microsoft/playwright/driver -name 'driver-*.jar' | sort | tail -1)
revision=$(python3 -c 'import json, sys, zipfile
browsers = json.loads(zipfile.ZipFile(sys.argv[1]).read("driver/package/browsers.json"))["browsers"]
print([b for b in browsers if b["name"] == "chromium"][0]["revision"])' "$driver_jar")
browsers=/opt/playwright-browsers
for folder in chrome-linux64 chrome-linux; do
    mkdir -p "$browsers/chromium-$revision/$folder"
    ln -sf /usr/bin/chromium "$browsers/chromium-$revision/$folder/chrome"
done
printf 'export PLAYWRIGHT_SKIP_BROWSER_DOWNLOAD=1\nexport PLAYWRIGHT_BROWSERS_PATH=%s\n' "$browsers" > .ci/browser.env
