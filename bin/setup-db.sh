#!/usr/bin/env bash
# Installs MariaDB (standing in for MySQL) when absent, starts it, and creates the project's
# databases and the local user that dmp.properties names. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null
fi

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS dmp_meta DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS dmp_counter DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS hive_metastore DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'dmp'@'localhost' IDENTIFIED BY 'dmp';
GRANT ALL PRIVILEGES ON `dmp\_%`.* TO 'dmp'@'localhost';
GRANT ALL PRIVILEGES ON `hive\_metastore`.* TO 'dmp'@'localhost';
FLUSH PRIVILEGES;
SQL

# the schema goes into an empty dmp_meta only, so a rerun keeps what is stored
if [ -z "$(mariadb -N -e 'show tables' dmp_meta)" ]; then
	mariadb dmp_meta < src/main/resources/sql/dmp_meta.sql
fi
if [ -f stubs/hive_metastore.sql ]; then
	mariadb hive_metastore < stubs/hive_metastore.sql
fi
