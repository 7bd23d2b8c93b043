#!/usr/bin/env python3
"""Android resource step of the Maven build (called by exec-maven-plugin in generate-sources).

1. Unpacks every library AAR that Maven copied to <build>/aars: its classes.jar (and libs/*.jar) into
   <build>/classes, so that Kotlin, javac and the tests see them; its res/ for aapt.
2. Runs Debian's aapt (v1) on the app's manifest, res/ and assets/ with the libraries' res/: R.java for the
   app and the library packages (not androidx.cardview, whose R.java is committed) and <build>/resources.ap_.
3. aapt v1 insists that attr is type 0x01, while the committed androidx/cardview/R.java has its attrs at type
   0x03 (res/values/public.xml pins the other cardview ids): types 0x01 and 0x03 are swapped afterwards in
   resources.arsc, in every binary XML of the .ap_ and in the generated R.java files.
4. Writes Robolectric's com/android/tools/test_config.properties into <build>/test-classes.
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

FRAMEWORK_RES, BUILD = sys.argv[1], os.path.abspath(sys.argv[2])
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(BASE, 'src', 'main')
AARS, UNPACKED = os.path.join(BUILD, 'aars'), os.path.join(BUILD, 'aar')
CLASSES, GEN = os.path.join(BUILD, 'classes'), os.path.join(BUILD, 'generated-sources', 'r')
AP = os.path.join(BUILD, 'resources.ap_')
SWAP = {0x01: 0x03, 0x03: 0x01}
COMMITTED_R = {'androidx.cardview'}


def unpack_aars():
    """Returns (package, res dir) of each library that has resources."""
    libraries = []
    for name in sorted(os.listdir(AARS)):
        if not name.endswith('.aar'):
            continue
        out = os.path.join(UNPACKED, name[:-4])
        marker = os.path.join(CLASSES, 'META-INF', 'unpacked-' + name[:-4])
        if not os.path.isfile(marker):
            with zipfile.ZipFile(os.path.join(AARS, name)) as aar:
                aar.extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            libs = os.path.join(out, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as classes:
                        for entry in classes.namelist():
                            if not entry.startswith('META-INF/') or entry.endswith('.kotlin_module'):
                                classes.extract(entry, CLASSES)
            os.makedirs(os.path.dirname(marker), exist_ok=True)
            open(marker, 'w').close()
        strip_android_attr_formats(os.path.join(out, 'res', 'values', 'values.xml'))
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            libraries.append((package, res))
    # material first: its styles are the fullest; the first -S wins
    libraries.sort(key=lambda lib: lib[0] != 'com.google.android.material')
    return libraries


def strip_android_attr_formats(values):
    """aapt v1 rejects format= on a library's <attr name="android:..."> (constraintlayout has them)."""
    if os.path.isfile(values):
        text = open(values, encoding='utf-8').read()
        fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
        fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', fixed)
        if fixed != text:
            open(values, 'w', encoding='utf-8').write(fixed)


def run_aapt(libraries):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    packages = [p for p, _ in libraries if p not in COMMITTED_R]
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-I', FRAMEWORK_RES,
               '-M', os.path.join(MAIN, 'AndroidManifest.xml'), '-S', os.path.join(MAIN, 'res')]
    for _, res in libraries:
        command += ['-S', res]
    if os.environ.get('EXTRA_RES'):
        command += ['-S', os.environ['EXTRA_RES']]
    command += ['-A', os.path.join(MAIN, 'assets'), '-J', GEN, '-F', AP, '--extra-packages', ':'.join(packages)]
    subprocess.run(command, check=True)


def swap_id(value):
    if value >> 24 == 0x7f and (value >> 16) & 0xff in SWAP:
        return (value & 0xff00ffff) | (SWAP[(value >> 16) & 0xff] << 16)
    return value


def swap_u32(data, offset):
    struct.pack_into('<I', data, offset, swap_id(struct.unpack_from('<I', data, offset)[0]))


def swap_res_value(data, offset):
    """Res_value: size(2) res0(1) dataType(1) data(4); references and attributes carry ids."""
    if data[offset + 3] in (0x01, 0x02, 0x07, 0x08):
        swap_u32(data, offset + 4)


def swap_package(data, start, end):
    header_size = struct.unpack_from('<H', data, start + 2)[0]
    type_strings = start + struct.unpack_from('<I', data, start + 268)[0]
    # the type name at index id-1 names type id: swap the offsets of names 0 and 2
    strings_header = struct.unpack_from('<H', data, type_strings + 2)[0]
    index = type_strings + strings_header
    first, third = struct.unpack_from('<I', data, index)[0], struct.unpack_from('<I', data, index + 8)[0]
    struct.pack_into('<I', data, index, third)
    struct.pack_into('<I', data, index + 8, first)
    offset = start + header_size
    while offset < end:
        kind, size = struct.unpack_from('<H', data, offset)[0], struct.unpack_from('<I', data, offset + 4)[0]
        if kind in (0x0201, 0x0202):
            data[offset + 8] = SWAP.get(data[offset + 8], data[offset + 8])
        if kind == 0x0201:
            swap_type_entries(data, offset)
        offset += size


def swap_type_entries(data, chunk):
    header_size = struct.unpack_from('<H', data, chunk + 2)[0]
    count, entries_start = struct.unpack_from('<II', data, chunk + 12)
    for i in range(count):
        entry_offset = struct.unpack_from('<I', data, chunk + header_size + 4 * i)[0]
        if entry_offset == 0xffffffff:
            continue
        entry = chunk + entries_start + entry_offset
        size, flags = struct.unpack_from('<HH', data, entry)
        if flags & 0x0001:
            swap_u32(data, entry + 8)
            maps = struct.unpack_from('<I', data, entry + 12)[0]
            item = entry + size
            for _ in range(maps):
                swap_u32(data, item)
                swap_res_value(data, item + 4)
                item += 12
        else:
            swap_res_value(data, entry + size)


def swap_arsc(raw):
    data = bytearray(raw)
    offset = struct.unpack_from('<H', data, 2)[0]
    while offset < len(data):
        kind, size = struct.unpack_from('<H', data, offset)[0], struct.unpack_from('<I', data, offset + 4)[0]
        if kind == 0x0200 and struct.unpack_from('<I', data, offset + 8)[0] == 0x7f:
            swap_package(data, offset, offset + size)
        offset += size
    return bytes(data)


def swap_xml(raw):
    data = bytearray(raw)
    if len(data) < 8 or struct.unpack_from('<H', data, 0)[0] != 0x0003:
        return raw
    offset = struct.unpack_from('<H', data, 2)[0]
    while offset < len(data):
        kind, header = struct.unpack_from('<HH', data, offset)
        size = struct.unpack_from('<I', data, offset + 4)[0]
        if kind == 0x0180:
            for item in range(offset + header, offset + size, 4):
                swap_u32(data, item)
        elif kind == 0x0102:
            ext = offset + header
            attribute_start, attribute_size, attribute_count = struct.unpack_from('<HHH', data, ext + 8)
            for i in range(attribute_count):
                swap_res_value(data, ext + attribute_start + i * attribute_size + 12)
        elif kind == 0x0104:
            swap_res_value(data, offset + header + 4)
        offset += size
    return bytes(data)


def swap_ap():
    with zipfile.ZipFile(AP) as old:
        entries = [(info, old.read(info.filename)) for info in old.infolist()]
    with zipfile.ZipFile(AP, 'w') as new:
        for info, raw in entries:
            if info.filename == 'resources.arsc':
                raw = swap_arsc(raw)
            elif info.filename.endswith('.xml'):
                raw = swap_xml(raw)
            new.writestr(info, raw)


def swap_r_java():
    pattern = re.compile(r'0x7f0([13])([0-9a-f]{4})')
    for folder, _, files in os.walk(GEN):
        for name in files:
            path = os.path.join(folder, name)
            text = open(path, encoding='utf-8').read()
            swapped = pattern.sub(lambda m: '0x7f0%s%s' % ('3' if m.group(1) == '1' else '1', m.group(2)), text)
            open(path, 'w', encoding='utf-8').write(swapped)


def write_test_config():
    folder = os.path.join(BUILD, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w', encoding='utf-8') as config:
        config.write('android_merged_manifest=%s\n' % os.path.join(MAIN, 'AndroidManifest.xml'))
        config.write('android_resource_apk=%s\n' % AP)
        config.write('android_custom_package=de.jaldetro.games.pandemic\n')


def main():
    os.makedirs(CLASSES, exist_ok=True)
    run_aapt(unpack_aars())
    swap_ap()
    swap_r_java()
    write_test_config()


if __name__ == '__main__':
    main()
