#!/usr/bin/env bash
# Build step called by Maven in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aar, runs aapt once over the app's and the AARs' resources (R sources plus the resource
# apk with the assets), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Robolectric's own test-only AARs go to the test classpath, every other AAR to the main one.
TEST_ONLY="androidx.test.monitor androidx.test.espresso.espresso-idling-resource"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/android" "$T/assets"
res_args=() pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  out=$T/classes
  [[ " $TEST_ONLY " == *" $name "* ]] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 does not know the <id name="x"/> form.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# vConsole for dev pages comes from npm at build time and is not committed.
rm -rf "$T/assets" && cp -r src/main/assets "$T/assets"
if [ ! -f "$T/vconsole/package/dist/vconsole.min.js" ]; then
  mkdir -p "$T/vconsole" && (cd "$T/vconsole" && npm pack --silent vconsole@3.15.1 >/dev/null && tar xzf vconsole-3.15.1.tgz)
fi
cp "$T/vconsole/package/dist/vconsole.min.js" "$T/assets/"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -A "$T/assets" \
  -J "$T/generated-sources/aapt" -F "$T/android/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.telbevik.meijia.partner
PROPS
