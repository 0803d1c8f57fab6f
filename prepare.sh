#!/bin/bash
# Run by Maven before compiling: puts the AARs' classes on the class path and compiles the
# resources with Debian's aapt into an APK that Robolectric loads, with R classes for the libraries.
set -e
t=target cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android
for aar in $t/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qqo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  unzip -qqo "$dir/classes.jar" -x 'META-INF/*' -d $t/classes 2>/dev/null
  packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    # aapt reads only the older <item type="id"> form of an id.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  fi
done
mkdir -p $t/r $t/assets
cp -r src/main/assets/. $cap/assets/. $t/assets/
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M src/main/AndroidManifest.xml \
  "${res[@]}" -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_
# The app's own R is src/main/java/in/galtelio/app/R.java, whose ids res/values/public.xml keeps.
rm $t/r/in/galtelio/app/R.java

mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=in.galtelio.app
END
