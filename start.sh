#!/usr/bin/env bash
# Starts the app under Robolectric against the game-server stand-in and performs the steps given:
#   click:ID  type:ID=TEXT  tap:X,Y (percent of the screen)  back  menu:ID  wait:SECONDS
# WORLD=file picks another data file; the screenshot of the last screen goes to screenshot.png.
cd "$(dirname "$0")" || exit 1
exec mvn -B -q test -Dtest=Device -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsteps="$*" -Dworld="${WORLD:-stubs/server/world.json}" -Dscreenshot="$PWD/screenshot.png"
