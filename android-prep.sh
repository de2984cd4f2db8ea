#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the AAR dependencies on the
# class path, makes R for the app and every package whose R the code reads (with Debian's aapt),
# ButterKnife's R2 from R, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
APP=com.velvotro.powerapp.gongtt
PKGS=com.selmelia.android.powersdk.page:com.selmelia.android.powersdk.login:pelbezo.imeeting
RES=(-S src/main/res)
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  x=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$x"; mkdir -p "$x"
  unzip -o -q "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -o -q "$x/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
  # a library that reads its own R gets its resources linked and its R made
  if [ -s "$x/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
    [ -d "$x/res" ] && RES+=(-S "$x/res")
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" -F $T/resources.ap_
R=$T/generated-sources/r/com/selmelia/android/powersdk/page
sed 's/public final class R /public final class R2 /; s/private R()/private R2()/' $R/R.java > $R/R2.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$APP" > $T/test-classes/com/android/tools/test_config.properties
