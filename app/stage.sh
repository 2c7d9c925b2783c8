#!/bin/sh
# Links the parts of src/main/java that are in the compile (pom property compile.parts, less
# compile.excluded) into one source root, keeping the package folders.
set -e
src="$1"; out="$2"; parts="$3"; excluded="$4"
rm -rf "$out" && mkdir -p "$out"
for part in $parts; do
  (cd "$src" && find "$part" -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r f; do
    skip=""
    for x in $excluded; do case "$f" in $x*) skip=1 ;; esac; done
    [ -n "$skip" ] && continue
    mkdir -p "$out/$(dirname "$f")"
    ln -s "$src/$f" "$out/$f"
  done
done
