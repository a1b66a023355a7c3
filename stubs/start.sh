#!/usr/bin/env bash
# The start command: builds the app, then runs standin.Start (stand-in servers + the app under
# Robolectric, commands on standard input). `bash stubs/start.sh pl` runs the PL server instead
# of the venue server, so the app falls back to server 2.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/test-classes:target/classes:target/libs/test-classes:$(cat target/classpath.txt)" \
  -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
  standin.Start "$@"
