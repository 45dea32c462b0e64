#!/usr/bin/env bash
# Unzips each AAR into target/aars/<name>; its classes (classes.jar, libs/*.jar) go into target/classes,
# the test-only AARs (androidx.test) into target/test-aar-classes.
set -euo pipefail
t="$1"
mkdir -p "$t/aars" "$t/classes" "$t/test-aar-classes"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$t/aars/$n"
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  case "$n" in androidx.test*) out="$t/test-aar-classes" ;; *) out="$t/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x "META-INF/*" || [ $? = 11 ]; fi
  done
done
