#!/bin/sh
# Compile check outside Maven (safe to run several at once): regenerates R into a temporary folder,
# compiles every main source (src/main/java, stubs) and prints javac's errors, one "path:line: error"
# block each. Needs one `mvn generate-sources` and `sh tools/classpath.sh` first.
# Usage: tools/check.sh [grep-pattern-for-paths]   (only error blocks whose path matches)
cd "$(dirname "$0")/.."
T=$(mktemp -d /tmp/check.XXXXXX)
sh tools/aapt.sh "$T/r" >"$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }
find src/main/java stubs "$T/r" -name '*.java' > "$T/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$T/out" -cp "target/aar-classes:$(cat target/cp-main.txt)" @"$T/files" > "$T/err" 2>&1
python3 - "$T/err" "${1:-.}" <<'PY'
import re, sys
text = open(sys.argv[1], encoding='utf-8', errors='replace').read()
blocks = re.split(r'\n(?=\S[^\n]*\.java:\d+: error)', '\n' + text)
pat = re.compile(sys.argv[2])
n = 0
files = set()
for b in blocks:
    b = b.strip('\n')
    m = re.match(r'(\S[^\n]*?\.java):\d+: error', b)
    if m and pat.search(m.group(1)):
        print(b); n += 1; files.add(m.group(1))
print('%d errors in %d files' % (n, len(files)))
PY
rm -rf "$T"
