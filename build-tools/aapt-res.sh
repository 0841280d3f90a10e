#!/bin/bash
# Puts the AARs' classes into target/classes and links the app's and the AARs' resources with
# Debian's aapt into target/resources.ap_ and one R.java per package. aapt v1 can't read the
# android-all jar's framework table, and Debian's API-29 framework-res.apk lacks what androidx and
# material use (android:lStar, system colours): the jar's table is rewritten into a form aapt reads.
# args: TARGET_DIR BASEDIR
set -euo pipefail
T=$1; B=$2
rm -rf $T/aars; mkdir -p $T/aars $T/classes $T/test-classes
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aars/$n; unzip -qo $f -d $T/aars/$n
  for j in $T/aars/$n/classes.jar $T/aars/$n/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null
  done
done
# Robolectric's own AARs (androidx.test:monitor, ...): classes only, for the tests
for f in $T/aar-files-test/*.aar; do
  [ -f "$f" ] || continue
  unzip -p "$f" classes.jar > $T/tmp-classes.jar && unzip -qo $T/tmp-classes.jar -d $T/test-classes -x 'META-INF/*'; rm -f $T/tmp-classes.jar
done
python3 $B/build-tools/prep_res.py $T/aars $T/aar-res
mkdir -p $T/android-fw-conv
python3 $B/build-tools/arsc_downgrade.py $T/android-fw/resources.arsc $T/android-fw-conv/resources.arsc
cp $T/android-fw/AndroidManifest.xml $T/android-fw-conv/
(cd $T/android-fw-conv && rm -f ../android-fw.zip && zip -q -0 ../android-fw.zip resources.arsc AndroidManifest.xml)
SARGS=(-S $B/src/main/res); PKGS=()
for d in $T/aar-res/*/; do
  SARGS+=(-S ${d%/}/res)
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $B/src/main/AndroidManifest.xml -I $T/android-fw.zip "${SARGS[@]}" \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F $T/resources.ap_
