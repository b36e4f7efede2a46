#!/bin/bash
# Android side of the build, run by Maven at generate-sources (pom.xml) after the AARs are
# copied into target/aars: unpacks them, links the resources with Debian's aapt into the R
# classes and target/resources.ap_, and tells Robolectric where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/.."

PKG=com.hearteffectvideomaker.heartphotoeffectvideomaker
# other R packages the code imports
EXTRA=photofilters
RES=()
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# 1. each AAR's classes, resources and manifest into target/aar/<name>/, its classes into target/classes
for aar in "$T"/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$T/classes"
    # 2. Debian's aapt knows only the older form of id items
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  EXTRA=$EXTRA:$p
done
# the player AAR was built against the old support library: point its classes at AndroidX
[ -d "$T/classes/cn/jzvd" ] && java scripts/Jetify.java "$T/classes/cn/jzvd"

# 3. the app's resources linked against the framework's and the AARs'
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"

# 4. where Robolectric finds the app
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOF
