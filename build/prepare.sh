#!/usr/bin/env bash
# Prepares what Maven can't: puts the classes of the AARs on the class path, fetches the React Native
# packages from the npm registry, and links the resources with Debian's aapt into R.java and an apk
# that Robolectric reads (test-classes/com/android/tools/test_config.properties).
# Called by the pom at generate-sources: build/prepare.sh <build dir> <react-native version> <gesture-handler version>
set -euo pipefail
cd "$(dirname "$0")/.."
t=$1 rn=$2 gh=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/npm $t/generated-sources/r

unpack_classes() { # aar into-dir
  local dir=${1%.aar}
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  return 0
}

for aar in $t/aars/main/*.aar; do unpack_classes "$aar" $t/classes; done
for aar in $t/aars/test/*.aar; do unpack_classes "$aar" $t/test-classes; done

# React Native ships its Android library as an AAR in its npm package; the gesture handler, as sources.
if [ ! -f $t/npm/react-native-$rn.aar ] || [ ! -d $t/npm/gesture-handler ]; then
  (cd $t/npm && npm pack --silent "react-native@$rn" "react-native-gesture-handler@$gh" >/dev/null)
  tar xzf $t/npm/react-native-$rn.tgz -C $t/npm --strip-components=7 \
    "package/android/com/facebook/react/react-native/$rn/react-native-$rn.aar"
  mkdir -p $t/npm/gesture-handler
  tar xzf $t/npm/react-native-gesture-handler-$gh.tgz -C $t/npm/gesture-handler --strip-components=1 package/android/lib
  rm $t/npm/*.tgz
fi
mkdir -p $t/npm/rn && unzip -q -o $t/npm/react-native-$rn.aar classes.jar -d $t/npm/rn
unzip -q -o $t/npm/rn/classes.jar -d $t/classes

# One aapt run links the app's res with each AAR's res, and makes an R class for each package.
res=(-S src/main/res) pkgs=()
for dir in $t/aars/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml "${res[@]}" -I $framework \
  -J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.vc.videochat
END
