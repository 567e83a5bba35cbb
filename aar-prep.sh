#!/usr/bin/env bash
# aar-prep.sh BASEDIR BUILD_DIR LOCAL_REPO [EXTRA_R_PACKAGES]
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath wrote
# the build's AAR files, in Maven's resolution order and ':'-separated, to BUILD_DIR/aar/main.path
# (compile scope) and BUILD_DIR/aar/test.path (test-only scope, e.g. androidx.test:monitor).
#  1. unzips each AAR to BUILD_DIR/aar/<groupId>.<artifactId>-<version>/, then its classes.jar and
#     libs/*.jar into BUILD_DIR/classes (main) or BUILD_DIR/test-classes (test), which puts them on
#     the class path of kotlinc, javac and surefire (Maven puts no AAR on a class path itself).
#     They go in reverse order, so that, as on a class path, the first AAR in Maven's order wins.
#  2. links src/main/res and each AAR's res/ with Debian's aapt into BUILD_DIR/generated-sources/r
#     (R.java for the app, for each AAR package that has an R, and for EXTRA_R_PACKAGES, a
#     ':'-separated list of other packages of the app's own code that import their own R) and into
#     BUILD_DIR/robolectric/resources.ap_ (the binary resource APK that Robolectric loads)
#  3. writes BUILD_DIR/test-classes/com/android/tools/test_config.properties for Robolectric
#  4. generates the Java interfaces of src/main/aidl with Debian's aidl into BUILD_DIR/generated-sources/aidl
# Needs: apt-get install -y aapt android-framework-res aidl unzip
set -euo pipefail
export LC_ALL=C

base=$1 build=$2 repo=$3 extra_app=${4:-}
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# AARs (matched on groupId.artifactId-version) whose res/ stays out of aapt; their R class is still
# generated. The androidx 1.0.0 AARs that GMS 17 pulls in are the AndroidX twins of the support
# 28.0.0 AARs with the same resources, and aapt 1 rejects a second definition of an enum attr.
skip_res=${AAR_SKIP_RES:-'^androidx\.'}
manifest=$base/src/main/AndroidManifest.xml # aapt 1 wants this very file name

command -v "$aapt" >/dev/null || { echo "aar-prep: no $aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "aar-prep: no unzip: apt-get install -y unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "aar-prep: no $framework: apt-get install -y android-framework-res" >&2; exit 1; }

pkg_of() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }

# 1. AARs -> exploded dirs; their classes onto the class path ----------------------------------------
exploded=()
explode() { # scope classes_dir
  local list=$build/aar/$1.path aar rel x j i
  local -a aars=() xs=()
  if [ -s "$list" ]; then IFS=: read -ra aars < "$list" || true; fi # no final newline: read says 1
  for aar in "${aars[@]}"; do
    rel=${aar#"$repo"/}
    if [ "$rel" != "$aar" ]; then # <group/dirs>/<artifactId>/<version>/<artifactId>-<version>.aar
      x=$build/aar/$(dirname "$(dirname "$(dirname "$rel")")" | tr / .).$(basename "$aar" .aar)
    else
      x=$build/aar/$(basename "$aar" .aar)
    fi
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
      rm -rf "$x"
      mkdir -p "$x"
      unzip -qo "$aar" -d "$x"
    fi
    xs+=("$x")
  done
  # -DD: fresh mtimes (some AARs store 1970-01-01, which some tools take for a missing file)
  for (( i=${#xs[@]}-1; i>=0; i-- )); do
    for j in "${xs[i]}"/classes.jar "${xs[i]}"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo -DD "$j" -d "$2"; fi
    done
  done
  if [ "$1" = main ]; then exploded=("${xs[@]}"); fi
}
mkdir -p "$build/classes" "$build/test-classes"
explode main "$build/classes"
explode test "$build/test-classes"

# 2. resources: the app's res first (the first -S wins), then the AARs' in Maven's order -------------
args=() packages=()
if [ -d "$base/src/main/res" ]; then args+=(-S "$base/src/main/res"); fi
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
for x in "${exploded[@]}"; do
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && ! [[ $(basename "$x") =~ $skip_res ]]; then
    args+=(-S "$x/res")
  fi
  if [ -d "$x/assets" ] && [ -n "$(ls -A "$x/assets")" ]; then args+=(-A "$x/assets"); fi
  # an R class for each AAR whose code reads one: non-empty R.txt (old AARs without R.txt: a res/)
  if [ -s "$x/R.txt" ] || { [ ! -f "$x/R.txt" ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; }; then
    p=$(pkg_of "$x/AndroidManifest.xml")
    if [ -n "$p" ]; then packages+=("$p"); fi
  fi
done
if [ -n "$extra_app" ]; then IFS=: read -ra more <<< "$extra_app"; packages+=("${more[@]}"); fi
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

rdir=$build/generated-sources/r
apk=$build/robolectric/resources.ap_
rm -rf "$rdir"
mkdir -p "$rdir" "$build/robolectric"
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${args[@]}" \
  -J "$rdir" --output-text-symbols "$build/robolectric" -F "$apk"

# Warn about symbols an AAR's R.txt lists that the merged table lacks (an AAR built against older
# dependencies lists theirs too; its code fails with NoSuchFieldError only if it reads one).
merged=$(awk 'NF>=3{print $2, $3}' "$build/robolectric/R.txt" | sort -u)
for x in "${exploded[@]}"; do
  [ -s "$x/R.txt" ] || continue
  miss=$(awk 'NF>=3{print $2, $3}' "$x/R.txt" | sort -u | comm -23 - <(echo "$merged"))
  if [ -n "$miss" ]; then
    echo "aar-prep: warning: $(basename "$x"): $(echo "$miss" | wc -l) R.txt symbols not in the merged resources, e.g. $(echo "$miss" | head -3 | paste -sd, -)" >&2
  fi
done

# 3. Robolectric's build-system config (binary resources); 4.18.1 reads these three keys -------------
cfg=$build/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<EOF
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=$(pkg_of "$manifest")
EOF
# 4. AIDL interfaces (the .aidl files that declare a parcelable generate nothing) -------------------
adir=$build/generated-sources/aidl
rm -rf "$adir"
mkdir -p "$adir"
if [ -d "$base/src/main/aidl" ]; then
  command -v aidl >/dev/null || { echo "aar-prep: no aidl: apt-get install -y aidl" >&2; exit 1; }
  mapfile -t idl < <(grep -rlE '^[[:space:]]*(oneway[[:space:]]+)?interface' "$base/src/main/aidl" --include='*.aidl' | sort)
  if [ ${#idl[@]} -gt 0 ]; then aidl --lang=java -I "$base/src/main/aidl" -o "$adir" "${idl[@]}"; fi
fi

echo "aar-prep: ${#exploded[@]} AARs, $(find "$rdir" -name R.java | wc -l) R classes, $apk"
