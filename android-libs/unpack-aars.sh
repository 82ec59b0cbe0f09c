#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies put in target/aar: its classes (classes.jar, libs/*.jar) into
# target/classes, those of androidx.test:monitor (Robolectric's, a test library) into target/test-libs,
# and its res/, R.txt and manifest into target/aar-unpacked/<name>/ for the app's aapt run.
set -euo pipefail
t=$1
rm -rf "$t/aar-unpacked" "$t/test-libs"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-libs"
for aar in "$t"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d="$t/aar-unpacked/$n"
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  dest="$t/classes"
  case $n in
    monitor-*) dest="$t/test-libs" ;;
    # The old support library is there for one class that compact-calendar-view builds; its resources
    # repeat androidx core's under other formats, so only its classes are taken.
    support-compat-*) rm -rf "$d/res" "$d/R.txt" ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  # aapt v1 rejects <id name="x"/> in values: the same resource as <item type="id" name="x"/>.
  if [ -d "$d/res" ]; then
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  fi
done
rm -f "$t"/test-libs/META-INF/*.kotlin_module
