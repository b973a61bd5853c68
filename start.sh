#!/usr/bin/env bash
# Starts the Workflow Builder: java -jar 003_gui/target/wb-gui.jar (build it first, see README).
# The arguments are handed to java before -jar, e.g. ./start.sh -DSHOWLOGWINDOW -DDEMOACTOR.
# Without a display (DISPLAY unset) the program runs on a virtual one under xvfb-run, with the
# openbox window manager when it is installed (without one a window cannot be maximized).
# The stand-ins of stubs/ are found on the PATH after any real program of the same name.
set -u
here="$(cd "$(dirname "$0")" && pwd)"
jar="$here/003_gui/target/wb-gui.jar"
if [ ! -f "$jar" ]; then
	echo "start.sh: $jar is missing; build it with: mvn -B package" >&2
	exit 1
fi
export PATH="$PATH:$here/stubs"
if [ -z "${DISPLAY:-}" ]; then
	if ! command -v xvfb-run >/dev/null; then
		echo "start.sh: no display and no xvfb-run (apt-get install xvfb openbox)" >&2
		exit 1
	fi
	exec xvfb-run -a -s "-screen 0 1280x1024x24" bash -c '
		if command -v openbox >/dev/null; then
			openbox >/dev/null 2>&1 &
			sleep 1
		fi
		exec java "$@"' start.sh "$@" -jar "$jar"
fi
exec java "$@" -jar "$jar"
