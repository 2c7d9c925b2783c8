#!/bin/sh
# Makes R (for the app, the data layer and each AAR's package) and the binary resource table that
# Robolectric reads, with Debian's aapt against Debian's framework-res.apk.
set -e
root="$1"; target="$2"; libs="$3"
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
extra="com.prinero.data"
res=""
while read -r dir pkg; do
  # androidx.core repeats support-compat's attributes in other formats: its R comes from the rest.
  case "$pkg" in androidx.*) ;; *) res="$res -S $dir" ;; esac
  extra="$extra:$pkg"
done < "$libs/aar-res/packages.txt"
assets=""
[ -d "$root/src/main/assets" ] && assets="-A $root/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.welvivex.ipa
PROPS
