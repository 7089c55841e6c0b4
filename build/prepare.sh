#!/usr/bin/env bash
# Puts the AARs' classes on the class path and builds R and the resource apk with Debian's aapt.
# Called by Maven (generate-sources) after the AARs are copied under target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $(find $T/aar -name '*.aar' | sort); do
	dir=${aar%.aar}
	[ -d $dir ] || unzip -qo $aar -d $dir
	out=$T/classes
	case $dir in */androidx/test/*) out=$T/test-classes ;; esac
	if [ -f $dir/classes.jar ]; then unzip -qo $dir/classes.jar -d $out; fi
	[ -d $dir/res ] && res+=(-S $dir/res)
	pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S stubs/res \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obdeno.leha
EOT
# The https stand-in's certificate, for the Weibo hosts; the test JVM alone trusts it.
[ -f $T/stubs.jks ] || keytool -genkeypair -keystore $T/stubs.jks -storepass changeit -keypass changeit \
	-alias stubs -keyalg RSA -validity 3650 -dname CN=api.weibo.com -ext SAN=dns:api.weibo.com,dns:upload.api.weibo.com >/dev/null 2>&1
