#!/usr/bin/env bash
# Makes R.java (for the app and every library package) and the resource APK with Debian's aapt,
# and tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
target="$app/target"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=(-S "$root/src/main/res")
pkgs=()
for lib in "$root"/aars/target/aar/*/; do
  [ -n "$(ls -A "$lib/res" 2>/dev/null)" ] || continue
  args+=(-S "$lib/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dormevo.scan.move
PROPS
