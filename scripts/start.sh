#!/usr/bin/env bash
# The start command: boots the app under Robolectric (its host here) with the stand-in servers,
# prints what the screen shows and saves target/start-screen.png. See StartApp.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
