#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), then compiles
# src/main/res into target/resources.ap_ and R.java for Robolectric and javac.
set -e
cd "$(dirname "$0")"
args=(); pkgs=()
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
	d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
	[ -d "$d/res" ] && args+=(-S "$d/res")
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	[ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
	${extra:+--extra-packages "$extra"} -F target/resources.ap_
# the project keeps its own Manifest.java; aapt writes a twin for the declared <permission>
rm -f target/generated-sources/r/com/Norvidor/Teach/Manifest.java
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_custom_package=com.Norvidor.Teach\n' "$PWD" > target/test-classes/com/android/tools/test_config.properties
