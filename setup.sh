#!/usr/bin/env bash
# Installs what the build needs besides Maven: Debian's aapt, aidl and framework-res.apk.
set -e
if command -v aapt >/dev/null && command -v aidl >/dev/null \
		&& [ -f /usr/share/android-framework-res/framework-res.apk ]; then
	exit 0
fi
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo
$SUDO apt-get update
$SUDO apt-get install -y aapt aidl android-framework-res
