#!/usr/bin/env bash
# Brings up the MariaDB that src/properties/configuration.properties names, on 127.0.0.1:3306,
# with its own data directory, and loads src/main/resources/schema.sql. Safe to run twice.
set -eu
cd "$(dirname "$0")/.."
DATA=${OWS_DB_DATA:-/var/lib/ows-mariadb}
SOCK=$DATA/mysqld.sock
prop() { sed -n "s/^$1=//p" src/properties/configuration.properties; }
DB=$(prop url | sed 's|^.*/||; s|?.*$||')
DBUSER=$(prop username)
DBPASS=$(prop password)
# GestorJobs.updateJob names the table JOBS: table names are compared without case.
OPTS="--no-defaults --datadir=$DATA --socket=$SOCK --bind-address=127.0.0.1 --port=3306 --lower-case-table-names=1 --user=mysql"

if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if [ ! -d "$DATA/mysql" ]; then
  mkdir -p "$DATA"
  chown mysql:mysql "$DATA"
  mariadb-install-db $OPTS --auth-root-authentication-method=socket >/dev/null
fi

if ! mariadb-admin --no-defaults --socket="$SOCK" ping >/dev/null 2>&1; then
  setsid nohup /usr/sbin/mariadbd $OPTS --log-error="$DATA/error.log" >/dev/null 2>&1 &
  for _ in $(seq 60); do
    mariadb-admin --no-defaults --socket="$SOCK" ping >/dev/null 2>&1 && break
    sleep 0.5
  done
fi

mariadb --no-defaults --socket="$SOCK" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$DBUSER'@'localhost' IDENTIFIED BY '$DBPASS';
CREATE USER IF NOT EXISTS '$DBUSER'@'127.0.0.1' IDENTIFIED BY '$DBPASS';
GRANT ALL ON \`$DB\`.* TO '$DBUSER'@'localhost', '$DBUSER'@'127.0.0.1';
SQL
mariadb --no-defaults --socket="$SOCK" -uroot "$DB" < src/main/resources/schema.sql
echo "MariaDB up on 127.0.0.1:3306, database $DB"
