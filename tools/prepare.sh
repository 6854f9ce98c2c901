#!/usr/bin/env bash
# Build step run by Maven before compile: puts the classes of the AAR dependencies on the class path
# and lets Debian's aapt make R.java and the resource package (target/app.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aar-classes
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -f "target/aar-classes/$name.done" ]; then
    rm -rf "target/aar-classes/$name" && mkdir -p "target/aar-classes/$name"
    (cd "target/aar-classes/$name" && jar xf "../../../$aar" classes.jar && cd ../../classes && jar xf "../aar-classes/$name/classes.jar")
    touch "target/aar-classes/$name.done"
  fi
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
