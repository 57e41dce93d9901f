#!/usr/bin/env bash
# Starts the app in the host driver (stubs/java/norroro/stubs/Host.java): bash stubs/host.sh phone|tv [options]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/host.classpath >&2 </dev/null
exec java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/host.classpath)" norroro.stubs.Host "$@"
