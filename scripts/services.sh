#!/usr/bin/env bash
# Prepares what the project needs on this machine: MariaDB with the xxuc database and user of
# src/main/resources/xxuc.properties, the schema loaded afresh, and the stand-in services of
# stubs/Services.java on port 18080 (their lines go to stubs/services.log). Run from anywhere.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! mariadb-admin -uroot ping >/dev/null 2>&1; then
  if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
  fi
  install -d -o mysql -g mysql /run/mysqld
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 60); do mariadb-admin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb -uroot <<'SQL'
DROP DATABASE IF EXISTS xxuc;
CREATE DATABASE xxuc DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'xxuc'@'localhost' IDENTIFIED BY 'xxuc';
CREATE USER IF NOT EXISTS 'xxuc'@'127.0.0.1' IDENTIFIED BY 'xxuc';
GRANT ALL ON xxuc.* TO 'xxuc'@'localhost';
GRANT ALL ON xxuc.* TO 'xxuc'@'127.0.0.1';
SQL
mariadb -uroot xxuc < src/main/resources/xxuc.sql

pkill -f "stubs/Services.java 18080" && sleep 1 || true
rm -rf stubs/storage
nohup java stubs/Services.java 18080 > stubs/services.log 2>&1 &
for _ in $(seq 60); do
  curl -s -o /dev/null "http://127.0.0.1:18080/" && exit 0
  sleep 1
done
echo "the stand-in services did not answer on port 18080" >&2
exit 1
