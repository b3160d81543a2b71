#!/usr/bin/env python3
"""Android steps of the Maven build (run by the pom in `initialize`; Gradle's Android plugin is not used).

1. Unpacks the AARs that dependency:copy put in target/android/libs, merges every classes.jar (and the
   plain jars beside them) into target/android/libs.jar, which the pom's `android-libs` profile puts on
   the class path.
2. Copies each library's resources, rewritten where Debian's aapt (Android 10) can't read them.
3. Links src/main/res, the library resources and the manifest with aapt into target/android/resources.ap_
   and writes R for the app and, from each library's R.txt, for each library package.
4. Copies the app sources that are in the build (build/sources.txt) to target/app-src.
5. Writes Robolectric's test_config.properties.
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target', 'android')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXTRA_PACKAGES = ['au.com.dalrobex.cleanarchitectureapp']


def unpack_libs():
    libs = sorted(glob.glob(os.path.join(T, 'libs', '*')))
    stamp = hashlib.sha1('\n'.join(os.path.basename(p) for p in libs).encode()).hexdigest()
    stamp_file = os.path.join(T, 'libs.stamp')
    if os.path.exists(stamp_file) and open(stamp_file).read() == stamp and os.path.exists(os.path.join(T, 'libs.jar')):
        return
    shutil.rmtree(os.path.join(T, 'aar'), ignore_errors=True)
    jars = []
    for lib in libs:
        if lib.endswith('.aar'):
            out = os.path.join(T, 'aar', os.path.basename(lib)[:-4])
            zipfile.ZipFile(lib).extractall(out)
            jars += [j for j in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
                     if os.path.exists(j)]
        elif lib.endswith('.jar'):
            jars.append(lib)
    seen = set()
    tmp = os.path.join(T, 'libs.jar.tmp')
    with zipfile.ZipFile(tmp, 'w', zipfile.ZIP_DEFLATED) as merged:
        for jar in jars:
            with zipfile.ZipFile(jar) as z:
                for info in z.infolist():
                    name = info.filename
                    if name in seen or info.is_dir() or name.upper().startswith('META-INF/') and (
                            name.upper().endswith(('.SF', '.RSA', '.DSA', 'MANIFEST.MF'))):
                        continue
                    seen.add(name)
                    merged.writestr(info, z.read(name))
    os.replace(tmp, os.path.join(T, 'libs.jar'))
    open(stamp_file, 'w').write(stamp)


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    text = re.sub(r'<font name="([^"]+)">([^<]*)</font>', r'<item type="font" name="\1">\2</item>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text.replace('"android:lStar"', '"android_lStar"').replace('android:lStar=', 'android_lStar=')


def library_resources():
    """(res dir, package, R.txt) of each AAR with resources or symbols, its res rewritten for aapt."""
    out = []
    for lib in sorted(glob.glob(os.path.join(T, 'aar', '*'))):
        res = os.path.join(lib, 'res')
        manifest = os.path.join(lib, 'AndroidManifest.xml')
        package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1) if os.path.exists(manifest) else None
        r_txt = os.path.join(lib, 'R.txt')
        has_r = os.path.exists(r_txt) and os.path.getsize(r_txt) > 0
        if not os.path.isdir(res) or not os.listdir(res):
            if has_r and package:
                out.append((None, package, r_txt))
            continue
        fixed = os.path.join(T, 'res', os.path.basename(lib))
        if not os.path.isdir(fixed):
            for folder in os.listdir(res):
                if re.search(r'-v3\d', folder):
                    continue
                os.makedirs(os.path.join(fixed, folder))
                for f in os.listdir(os.path.join(res, folder)):
                    src = os.path.join(res, folder, f)
                    dst = os.path.join(fixed, folder, f)
                    if not f.endswith('.xml'):
                        shutil.copy(src, dst)
                        continue
                    text = open(src, encoding='utf-8').read()
                    if folder.startswith('values'):
                        text = fix_values(text)
                    else:
                        text = text.replace('"@id/', '"@+id/').replace('?android:attr/lStar', '?attr/android_lStar')
                    open(dst, 'w', encoding='utf-8').write(text)
        out.append((fixed, package, r_txt if has_r else None))
    return out


def library_r(r_dir, symbols, libs):
    """R for each library package: the names in its own R.txt, with the ids that aapt gave the app."""
    final = {}
    for line in open(symbols):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        final[(rtype, name)] = (kind, value)
    wanted = {}
    for _, package, r_txt in libs:
        if package and package != 'au.com.dalrobex' and r_txt:
            for line in open(r_txt):
                parts = line.split(' ', 3)
                if len(parts) == 4 and (parts[1], parts[2]) in final:
                    wanted.setdefault(package, set()).add((parts[1], parts[2]))
    for package, names in wanted.items():
        types = {}
        for rtype, name in sorted(names):
            kind, value = final[(rtype, name)]
            types.setdefault(rtype, []).append('        public static final %s %s = %s;' % (kind, name, value))
        folder = os.path.join(r_dir, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for rtype, fields in types.items():
                f.write('    public static final class %s {\n%s\n    }\n' % (rtype, '\n'.join(fields)))
            f.write('}\n')


def link_resources():
    libs = library_resources()
    r_dir = os.path.join(BASE, 'target', 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(BASE, 'src/main/res')]
    for res, _, _ in libs:
        if res:
            cmd += ['-S', res]
    if os.path.isdir(os.path.join(BASE, 'src/main/assets')):
        cmd += ['-A', os.path.join(BASE, 'src/main/assets')]
    cmd += ['-I', FRAMEWORK, '--extra-packages', ':'.join(EXTRA_PACKAGES), '-J', r_dir,
            '--output-text-symbols', T, '-F', os.path.join(T, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit('aapt failed:\n' + result.stderr)
    library_r(r_dir, os.path.join(T, 'R.txt'), libs)


def copy_sources():
    src = os.path.join(BASE, 'src', 'main', 'java')
    dst = os.path.join(BASE, 'target', 'app-src')
    shutil.rmtree(dst, ignore_errors=True)
    chosen = set()
    for line in open(os.path.join(BASE, 'build', 'sources.txt')):
        line = line.split('#')[0].strip()
        if not line:
            continue
        matches = {os.path.relpath(p, src) for p in glob.glob(os.path.join(src, line.lstrip('!')), recursive=True)
                   if os.path.isfile(p)}
        chosen = chosen - matches if line.startswith('!') else chosen | matches
    for rel in chosen:
        os.makedirs(os.path.dirname(os.path.join(dst, rel)), exist_ok=True)
        shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))


def robolectric_config():
    folder = os.path.join(BASE, 'target', 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(BASE, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(T, 'resources.ap_'))
        f.write('android_custom_package=au.com.dalrobex\n')


if __name__ == '__main__':
    unpack_libs()
    link_resources()
    copy_sources()
    robolectric_config()
