# Build step run by Maven: unpacks the AARs in target/aar (classes into target/classes), then aapt makes R
# for the app and each library, and target/app.ap_, the resources that Robolectric loads.
set -e
cd target
mkdir -p classes r
res=() pkgs=com.example.more
for a in aar/*.aar; do
  d=x/$(basename $a .aar)
  rm -rf $d && mkdir -p $d && unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ -d $d/res ] || continue
  find $d/res -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g; s|</id>|</item>|g' {} +
  res+=(-S $d/res)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pkgs -J r -F app.ap_
