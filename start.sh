#!/bin/sh
# Starts the game (the stand-in host in stubs/) with the mod, in the scratch game folder target/game.
# One action a line on standard input; see the README.
set -e
cd "$(dirname "$0")"
mvn -q -B -f stubs/pom.xml install -DskipTests < /dev/null >&2
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt < /dev/null >&2
mkdir -p target/game
cd target/game
exec java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp "../classes:$(cat ../classpath.txt)" stubs.host.Game
