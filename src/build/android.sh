#!/bin/sh
# Run by Maven in generate-sources: android.sh <target folder> <local Maven repository>.
# Makes R and the resource apk with Debian's aapt, the registry assets from Debian's ieee-data,
# Robolectric's test config, and unpacks androidx.test:monitor (an AAR) onto the test class path.
set -e
target=$1
mkdir -p "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"
# A lookup reads one record a line: keep the header and the lines that start a record
sed -n '1p;/^MA-/p' /usr/share/ieee-data/oui.csv > "$target/assets/oui6.csv"
sed -n '1p;/^MA-/p' /usr/share/ieee-data/mam.csv > "$target/assets/oui7.csv"
sed -n '1p;/^MA-/p' /usr/share/ieee-data/oui36.csv > "$target/assets/oui9.csv"
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
	-A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sollavio.macvendor
END
cd "$target/test-classes"
jar xf "$2/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar
jar xf classes.jar
rm classes.jar
