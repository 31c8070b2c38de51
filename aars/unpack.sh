#!/usr/bin/env bash
# Unpacks each AAR copied to $1/aars: classes.jar (and libs/*.jar) into $1/classes,
# res/ and AndroidManifest.xml into $1/aar/NAME/ for aapt.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar/$name"
  rm -rf "$out"; mkdir -p "$out"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  rm -rf "$out/classes.jar" "$out/libs"
  # This aapt rejects <id name="x"/> in values files.
  if [ -d "$out/res" ]; then
    { grep -rl '<id name=' "$out/res" --include='*.xml' || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
  fi
done
