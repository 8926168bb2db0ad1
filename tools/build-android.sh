#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of each AAR on the class path,
# writes R for the app and every library package with Debian's aapt, and the compiled resource
# package plus the properties file through which Robolectric finds the manifest and resources.
set -euo pipefail
target=$1
framework=$2
base=$(pwd)
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# AAR classes go on the compile class path by way of target/classes; the test-only AARs are
# added to surefire's class path as they stand.
stamp="$target/aar/.unpacked"
if [ ! -f "$stamp" ]; then
  for aar in "$target"/aar-files/*.aar; do
    unzip -qo "$aar" -d "$target/aar/$(basename "$aar" .aar)"
  done
  for dir in "$target"/aar/*/; do
    name=$(basename "$dir")
    case "$name" in androidx.test.*) continue ;; esac
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
    done
  done
  touch "$stamp"
fi

# Library packages whose R classes the libraries' own code reads.
packages=""
res_dirs=()
for dir in "$target"/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
done
# The project's own code reads R under these packages as well.
packages="com.bravovio.account:com.bravovio.player$packages"

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I "$framework" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.sysato.tvboy
PROPS
