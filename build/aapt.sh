#!/usr/bin/env bash
# Generates R (app package and --extra-packages) and target/resources.ap_ with Debian's aapt,
# then the test_config.properties through which Robolectric finds the app's resources.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
out=target/generated-sources/r
rm -rf "$out" target/r-tmp && mkdir -p "$out" target/r-tmp target/test-classes/com/android/tools
# unpack each AAR that the dependency plugin copied
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$f" -d "$d"; }
done
# own packages that read an R of their own
extra=com.renrerio.marketingcollege:com.renrerio.mg.opsdk:com.mpaas.safekeyboard:com.pelvador.classsdk
res=()
for aar in target/aar/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    extra="$extra:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/r-tmp -F target/resources.ap_ --extra-packages "$extra"
# the checked-in Manifest.java stays: keep aapt's copy out of the sources
find target/r-tmp -name Manifest.java -delete
cp -r target/r-tmp/. "$out"/
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.galdarix.ylh.marketing.college
PROPS
# the AARs' classes go in with the app's own, as in an APK (monitor and tracing serve the tests alone)
for aar in target/aar/*/; do
  name=$(basename "$aar")
  dest=target/classes
  case "$name" in monitor|tracing) dest=target/test-classes;; esac
  [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d "$dest" -x 'META-INF/*' > /dev/null 2>&1
done
bash build/bundles.sh
