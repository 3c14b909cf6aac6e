#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes
# on the class path (androidx.test's in target/test-aars, which surefire adds) and makes R, the resource apk and Robolectric's
# test_config.properties with Debian's aapt.
set -e
t=$PWD/target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-aars" "$t/test-classes/com/android/tools" "$t/gen"
res=() packages=()
for a in "$t"/aars/*.aar; do          # sorted: support's copies of classes androidx.core shares win
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case $d in */androidx.test*) out=test-aars ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/$out"; done
  [ $out = classes ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  # androidx.core declares font attributes that support-compat declares too; its R gets support's.
  case $d in */androidx.core.core-*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/gen" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zenvevia.callsmsbackup
P
