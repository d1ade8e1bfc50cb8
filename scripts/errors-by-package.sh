#!/usr/bin/env bash
# Compiles the whole of src/main/java (with the libraries, stubs/ and the generated R)
# and prints the error count per package. Usage: scripts/errors-by-package.sh [path-prefix]
# With a prefix (e.g. src/main/java/com/jb) only the errors in files under it are listed in full
# in $B/errors.txt; the counts are always printed for all packages.
set -u
cd "$(dirname "$0")/.."
B=${BUILD_DIR:-target}
mvn -q -B -Dbuild.dir="$(realpath -m "$B")" process-sources dependency:build-classpath -Dmdep.outputFile="$B/classpath.txt" >/dev/null || exit 1
out=$B/all-classes; rm -rf "$out"; mkdir -p "$out"
find src/main/java stubs/java $B/generated-sources/r -name '*.java' > $B/all-sources.txt
javac -nowarn -encoding UTF-8 --release 17 -proc:none -Xmaxerrs 100000 -d "$out" \
  -cp "$(cat $B/classpath.txt):$B/imagezoom/classes.jar" @$B/all-sources.txt > $B/errors.txt 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' $B/errors.txt | sed -E 's#^(src/main/java/|stubs/java/)?##; s#/[^/]*\.java:.*##' \
  | sort | uniq -c | sort -k2
echo "total: $(grep -cE '\.java:[0-9]+: error:' $B/errors.txt) errors (full list: $B/errors.txt)"
