#!/bin/bash
# Run by Maven (process-sources): the classes of every AAR in target/dependency (copied there by
# maven-dependency-plugin) go to target/classes; Debian's aapt compiles app + stubs + AAR res/ into
# R.java (for every package with resources) and target/resources.ap_; then Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/x target/r
mkdir -p target/x target/r target/test-classes/com/android/tools
S=(-S src/main/res -S stubs/zoom/res) P=us.zoom.core
for f in target/dependency/*.aar; do
  d=target/x/${f##*/}
  unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] && P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
# aapt (v1) does not know aapt2's <id name=".."/>
sed -i 's|<id name="\([^"]*\)" */>|<item name="\1" type="id"/>|g' target/x/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r --extra-packages $P -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.alridex.asia_pacific_school
P
rm -r target/dependency  # re-copied each build, so a version bump leaves no stale AAR behind
