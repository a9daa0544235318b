#!/bin/sh
# Run by the build in generate-sources: unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes into target/classes, and has aapt make R for the app and for each AAR.
set -e
mkdir -p target/classes && cd target/aar
res= pkgs=
for a in *.aar; do
  d=${a%.aar}
  mkdir -p $d && (cd $d && jar xf ../$a)
  [ ! -f $d/classes.jar ] || (cd ../classes && jar xf ../aar/$d/classes.jar)
  [ ! -d $d/res ] || res="$res -S target/aar/$d/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages "${pkgs#:}" \
  -J target/generated-sources/r -F target/resources.ap_
