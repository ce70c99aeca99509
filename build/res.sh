#!/bin/sh
# Unpacks the aar dependencies (classes into target/classes or target/test-classes, res/ for aapt),
# generates R with aapt and writes Robolectric's test_config.properties.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/unpacked
RES=""
unpack() { # aar, classes dir, 1 to pass its res/ to aapt
  d=$T/unpacked/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$1")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j" && rm -rf META-INF)
  done
  [ "$3" = 1 ] && [ -d "$d/res" ] && RES="$RES -S $d/res"
  return 0
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes 1; done
for a in $T/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages com.telmetix.selfie:com.elsavik.dialog:com.lorrono.aesadsnetwork:android.support.v7.appcompat:com.mobeta.android.dslv:com.google.android.gms
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.welsatia.s10cam.selfie
P
