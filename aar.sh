#!/bin/sh
# Run by the build: unpacks the AARs in target/aar into target/classes, makes R and the resource
# apk with aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$t/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects the short form <id name="..."/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' {} +
    res="$res -S $d/res"
  fi
done
mkdir -p "$t/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.apk" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=fr.zenberel.modules.common\n' \
  "$t/resources.apk" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
