#!/bin/sh
# Writes target/cp-main.txt: the main class path (android-all and the jar libraries) that
# tools/check.sh and tools/excludes.py compile against. Run after `mvn generate-sources`.
set -e
cd "$(dirname "$0")/.."
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
tr ':' '\n' < target/cp.txt | grep -v '\.aar$' \
  | grep -vE 'robolectric/(robolectric|shadows|sandbox|junit|utils|annotations|resources|pluginapi|plugins|nativeruntime|integration|shadowapi)' \
  | grep -vE 'junit|hamcrest' | paste -sd: > target/cp-main.txt
