#!/usr/bin/env bash
# Starts the pack on the stand-in host: ./start.sh [--client]. Builds first when needed.
# Console: type commands (help, list, stop, and the mods' commands); "stop" ends the server.
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
export JAVA_HOME
jar=pack/target/pack-1.0.0.jar
if [ ! -f "$jar" ] || [ ! -f pack/target/classpath.txt ] \
    || [ -n "$(find pom.xml */pom.xml 00*/src stubs/src pack/src -newer "$jar" -print -quit)" ]; then
  mvn -q install -DskipTests
fi
cp="$PWD/$jar:$(cat pack/target/classpath.txt)"
# The game folder is the working directory, as the game's is: the mods write qa/ and config/ files there.
mkdir -p run && cd run
exec "$JAVA_HOME/bin/java" -cp "$cp" standin.Host "$@"
