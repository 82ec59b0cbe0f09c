#!/usr/bin/env bash
# Links the app's resources with every library's in one aapt run: R classes (the app's and one per library
# package that has resources) into target/generated-sources/r, the packed resources into target/resources.ap_,
# and the test_config.properties through which Robolectric loads them.
# The stand-ins under stubs/ that have a manifest are linked as libraries too.
# Usage: aapt.sh <src/main> <unpacked AARs> <target> <stubs>
set -euo pipefail
main=$1 libs=$2 t=$3 stubs=$4
args=() pkgs=()
for d in "$libs"/*/ "$stubs"/*/; do
  if [ ! -f "$d/AndroidManifest.xml" ]; then continue; fi
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=it.jalnenix.foreveritalia
PROPS
