#!/usr/bin/env bash
# Makes R.java and the resource package from src/main/res (and the pull-to-refresh apklib's res),
# and the test config that tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/apklib/lib"
(cd "$t/aar" && jar xf monitor.aar classes.jar)
(cd "$t/apklib/lib" && jar xf ../pulltorefresh.apklib && rm -rf ../src && mv src ../src)
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$t/apklib/lib/res" --auto-add-overlay \
  --extra-packages com.handmark.pulltorefresh.library \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
# The app keeps its own Manifest.java (the permission it defines), so aapt's copy goes.
rm -f "$t/generated-sources/r/com/lanvitor/thumbelina/app/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
