#!/usr/bin/env bash
# Makes sure a MariaDB server answers on 127.0.0.1:3306 to user root without password, as the
# database tests of 002_wb expect: installs the server when it is missing, starts it when it is
# down. The tests create (and drop) their own database, wb_test, with installWB.sql.
set -u

answers() { mariadb -h 127.0.0.1 -P 3306 -u root -e 'SELECT 1' >/dev/null 2>&1; }

answers && exit 0

if [ ! -x /usr/sbin/mariadbd ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq && apt-get install -y -qq mariadb-server mariadb-client >/dev/null || exit 1
fi
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
if [ ! -d /var/lib/mysql/mysql ]; then
	mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null || exit 1
fi
pgrep -x mariadbd >/dev/null || start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql

for i in $(seq 1 60); do
	answers && exit 0
	mariadb -u root -e 'SELECT 1' >/dev/null 2>&1 && break
	sleep 1
done
# a fresh server lets root in through its socket only: let it in over TCP without password too
mariadb -u root -e "ALTER USER 'root'@'localhost' IDENTIFIED VIA mysql_native_password USING PASSWORD('') OR unix_socket;
	CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY '';
	GRANT ALL ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;"
answers || { echo "MariaDB does not answer on 127.0.0.1:3306" >&2; exit 1; }
