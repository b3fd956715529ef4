#!/usr/bin/env python3
"""Merge the <application> components (activity, service, receiver, provider, meta-data) and the
<uses-permission> entries of each AAR's AndroidManifest.xml into the app's manifest, as an Android build's
manifest merger does, so that library init providers and services exist under Robolectric.
Relative class names are resolved against the library's package, ${applicationId} becomes the app's package,
an element with the same android:name as one already merged gets the children it lacks, and a meta-data value
"@integer/<name>" becomes the library's integer (what aapt compiles it to; Robolectric reads the text).
Usage: merge_manifest.py <app-manifest> <out-manifest> <unpacked-aar-dir>..."""
import os, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
T = '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', T[1:-1])
COMPONENTS = ('activity', 'activity-alias', 'service', 'receiver', 'provider', 'meta-data')


def absolute(name, pkg):
    return pkg + name if name.startswith('.') else (name if '.' in name else pkg + '.' + name)


def fill(element, lib_pkg, app_pkg):
    for e in element.iter():
        for k, v in list(e.attrib.items()):
            if k.startswith(T):
                del e.attrib[k]
            elif '${applicationId}' in v:
                e.attrib[k] = v.replace('${applicationId}', app_pkg)
        if e.tag != 'meta-data' and A + 'name' in e.attrib and e.tag in COMPONENTS:
            e.attrib[A + 'name'] = absolute(e.attrib[A + 'name'], lib_pkg)


def integer(aar_dir, name):
    values = os.path.join(aar_dir, 'res', 'values')
    for f in sorted(os.listdir(values)) if os.path.isdir(values) else []:
        for e in ET.parse(os.path.join(values, f)).getroot().iter('integer'):
            if e.get('name') == name:
                return e.text.strip()
    return None


def main(app_manifest, out, aars):
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app_pkg = root.get('package')
    app = root.find('application')
    for c in app:
        if c.tag in COMPONENTS and c.tag != 'meta-data':
            c.attrib[A + 'name'] = absolute(c.attrib[A + 'name'], app_pkg)
    known = {(c.tag, c.get(A + 'name')): c for c in app}
    perms = {p.get(A + 'name') for p in root.findall('uses-permission')}
    for d in aars:
        path = os.path.join(d, 'AndroidManifest.xml')
        if not os.path.isfile(path):
            continue
        lib = ET.parse(path).getroot()
        lib_pkg = lib.get('package')
        for p in lib.findall('uses-permission'):
            name = p.get(A + 'name').replace('${applicationId}', app_pkg)
            if name not in perms:
                perms.add(name)
                root.insert(0, ET.Element('uses-permission', {A + 'name': name}))
        lib_app = lib.find('application')
        if lib_app is None:
            continue
        for c in lib_app:
            if c.tag not in COMPONENTS or c.get(T + 'node') == 'remove':
                continue
            fill(c, lib_pkg, app_pkg)
            value = c.get(A + 'value', '')
            if c.tag == 'meta-data' and value.startswith('@integer/'):
                c.attrib[A + 'value'] = integer(d, value[len('@integer/'):]) or value
            key = (c.tag, c.get(A + 'name'))
            if key in known:
                have = {(x.tag, x.get(A + 'name')) for x in known[key]}
                for x in c:
                    if (x.tag, x.get(A + 'name')) not in have:
                        known[key].append(x)
            else:
                known[key] = c
                app.append(c)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    tree.write(out, encoding='utf-8', xml_declaration=True)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2], sys.argv[3:])
