#!/usr/bin/env bash
# Copies src/main/java to target/src-main, less the first commit's files that are still left out of
# the build (tools/left-out.txt: one path under src/main/java per line, then the reason).
set -euo pipefail
cd "${1:-$(pwd)}"
rm -rf target/src-main; mkdir -p target; cp -a src/main/java target/src-main
n=0
while read -r path _; do
  case "$path" in ''|'#'*) continue ;; esac
  [ -f "target/src-main/$path" ] || { echo "left-out.txt: no such file: $path" >&2; exit 1; }
  rm "target/src-main/$path"; n=$((n + 1))
done < tools/left-out.txt
echo "sources: $(find target/src-main -type f | wc -l) files in the build, $n left out"
