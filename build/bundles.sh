#!/usr/bin/env bash
# Builds each resource bundle in src/main/bundles/<name> with Debian's aapt2 under the package id
# and stable ids its checked-in R uses, into target/classes/mpaas-bundles/, where the framework
# stand-in (LauncherApplicationAgent) finds and adds them to the app's resources.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/classes/mpaas-bundles
mkdir -p "$out" target/bundles-tmp
: > "$out/index"
# bundle folder, bundle name, package id
while read -r dir name id; do
  src=src/main/bundles/$dir
  rm -f target/bundles-tmp/$dir.zip
  aapt2 compile --dir "$src/res" -o target/bundles-tmp/$dir.zip
  aapt2 link -o "$out/$name.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest "$src/AndroidManifest.xml" --min-sdk-version 21 \
    --package-id "$id" --allow-reserved-package-id --stable-ids "$src/stable-ids.txt" \
    target/bundles-tmp/$dir.zip
  echo "$name" >> "$out/index"
done <<LIST
opensdk com-mpaas-open-opensdk 0x28
LIST
