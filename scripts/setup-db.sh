#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it when it is not running,
# creates the trampoline database and its user on localhost, and loads the module tables.
# DB_NAME, DB_USER and DB_PASSWORD may be set to other values.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME=${DB_NAME:-trampoline}
DB_USER=${DB_USER:-trampoline}
DB_PASSWORD=${DB_PASSWORD:-trampoline}
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  $SUDO apt-get update
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y mariadb-server
fi
if ! $SUDO mysqladmin ping >/dev/null 2>&1; then
  $SUDO service mariadb start
  for i in $(seq 1 30); do $SUDO mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi

$SUDO mysql <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
SQL
mysql -u"$DB_USER" -p"$DB_PASSWORD" -h 127.0.0.1 "$DB_NAME" < src/main/resources/trampoline-schema.sql
echo "database $DB_NAME ready"
