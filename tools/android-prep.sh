#!/usr/bin/env bash
# Android build steps Maven lacks, run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs (all scopes) into target/aar/all.
#  1. unpack each AAR; put its classes.jar (+ libs/*.jar) into target/classes
#  2. aapt: compile app + library resources into target/android/resources.ap_,
#     ids of the app's own resources pinned by res/values/public.xml
#  3. library R classes (aapt --extra-packages) compiled into target/classes;
#     the app's R.java stays the hand-written one: the generated copy is only
#     compared with it, never compiled
#  4. test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASEDIR=${1:-$(pwd)}
# framework resources to link against: Debian's framework-res.apk (aapt can't read android-all 15's table)
FRAMEWORK_RES=${2:-${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}}
cd "$BASEDIR"
T=target
APP_PKG=${APP_PKG:-com.telravio}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing (framework resources for aapt -I)" >&2; exit 1; }

stamp=$T/android/.stamp
if [ -f "$stamp" ] && [ -z "$(find $T/aar/all src/main/res src/main/AndroidManifest.xml "src/main/java/${APP_PKG//.//}/R.java" -newer "$stamp" 2>/dev/null | head -1)" ] \
   && [ -f $T/classes/.aar-unpacked ] && [ -f $T/test-classes/com/android/tools/test_config.properties ]; then
  echo "android-prep: up to date"; exit 0
fi
rm -rf $T/android $T/aar/x; mkdir -p $T/android/gen $T/aar/x $T/classes $T/test-classes

res_args=(); pkgs=()
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  x=$T/aar/x/$name
  mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
  # all AAR classes, test-scope ones too, go to target/classes: in target/test-classes surefire
  # would scan them for tests (and kotlinc has no other way to see a folder of classes)
  dest=$T/classes
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$dest" -x 'META-INF/*.kotlin_module' 'module-info.class' 'META-INF/versions/*' 'META-INF/MANIFEST.MF' 2>/dev/null \
      || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ]; }   # 1, 11: only warnings (an -x pattern matched nothing)
    # several AARs ship a same-named META-INF/<module>.kotlin_module: keep each one, renamed
    for km in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
      mkdir -p "$dest/META-INF"; unzip -p "$jar" "$km" > "$dest/META-INF/${name}__$(basename "$km")"
    done
  done
  if [ -d "$x/res" ]; then
    # aapt2-only shorthand that Debian's aapt (aapt1) rejects: <id name="x"/>
    grep -rlE '<id name=' "$x/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    # an API 31 attribute that Debian's API 29 framework table lacks (androidx.core's ColorStateListItem)
    grep -rl 'android:lStar' "$x/res" 2>/dev/null | xargs -r sed -i '/<attr name="android:lStar"\/>/d' || true
    res_args+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
touch $T/classes/.aar-unpacked

# the manifest with its placeholders filled, as a manifest merger would: aapt and Robolectric read this copy
sed "s/\${applicationId}/$APP_PKG/g" src/main/AndroidManifest.xml > $T/android/AndroidManifest.xml
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay --no-crunch \
  -M $T/android/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -F $T/android/resources.ap_ \
  -J $T/android/gen -m --extra-packages "$extra" --output-text-symbols $T/android

# the hand-written R.java must agree with aapt's table
python3 - "$T/android/gen/${APP_PKG//.//}/R.java" "src/main/java/${APP_PKG//.//}/R.java" <<'PY'
import re, sys
def fields(p):
    out, cls = {}, None
    for line in open(p):
        m = re.search(r'class (\w+)', line)
        if m and m.group(1) != 'R': cls = m.group(1)
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 16)
    return out
gen, hand = fields(sys.argv[1]), fields(sys.argv[2])
bad = [f'{k}: R.java {hand[k]:#x}, aapt {gen.get(k, 0):#x}' for k in hand if gen.get(k) != hand[k]]
if bad:
    print('R.java does not match the resource table (pin ids in res/values/public.xml):\n  ' + '\n  '.join(bad)); sys.exit(1)
print(f'android-prep: {len(hand)} ids of the hand-written R.java match aapt')
PY
rm -f "$T/android/gen/${APP_PKG//.//}/R.java"
find $T/android/gen -name R.java > $T/android/r-sources.txt
if [ -s $T/android/r-sources.txt ]; then
  javac -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/android/r-sources.txt
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$BASEDIR/$T/android/AndroidManifest.xml
android_resource_apk=$BASEDIR/$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
touch "$stamp"
echo "android-prep: $(ls $T/aar/all/*.aar | wc -l) AARs, $(wc -l < $T/android/r-sources.txt) library R classes, resources.ap_ $(stat -c %s $T/android/resources.ap_) bytes"
