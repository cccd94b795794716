#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and
# runs aapt over the app's resources and theirs: R for the app's packages and each AAR's package,
# and the resource table (.ap_) that Robolectric loads in the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x
res=(-S src/main/res)
packages=com.common.utils:hei.permission
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  out=$t/classes
  case "$name" in androidx.test*) out=$t/test-classes ;; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
  fi
  case "$name" in androidx.test*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" ${assets[@]+"${assets[@]}"} -I "$framework" \
  -J $t/generated-sources/r --extra-packages "$packages" -F $t/synoria.ap_
base=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$t/synoria.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.synoria.trip
PROPS
