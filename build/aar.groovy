// Android build steps for Maven (run by gmavenplus in generate-sources):
// 1. unpacks each AAR under target/aar and puts its classes.jar on the class path;
// 2. runs aapt once for the app and the AARs: R.java and target/resources.ap_;
// 3. builds the project's native-lib with gcc into target/native;
// 4. adds stubs/java as a source root and writes Robolectric's test_config.properties.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def basedir = project.basedir
def resDirs = []
def packages = []

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

project.artifacts.each { a ->
    if (a.type != 'aar') return
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        unzip(a.file, dir)
        // aapt 1 does not know the <id name="x"/> shorthand of newer AARs.
        if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) {
        new java.util.jar.JarOutputStream(new FileOutputStream(jar)).close()
    }
    a.file = jar
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0]} failed:\n${out}")
}

def gen = new File(target, 'generated-sources/aapt')
gen.mkdirs()
def manifest = new File(basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-I', project.properties['framework.res'], '-J', gen, '-F', new File(target, 'resources.ap_'),
           '-S', new File(basedir, 'src/main/res')]
resDirs.each { cmd += ['-S', it] }
cmd += ['--extra-packages', packages.unique().join(':')]
run(cmd)
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(basedir, 'stubs/java').path)

def javaHome = System.getProperty('java.home')
def nativeDir = new File(target, 'native')
nativeDir.mkdirs()
run(['gcc', '-shared', '-fPIC', '-O2', "-I${javaHome}/include", "-I${javaHome}/include/linux",
     '-o', new File(nativeDir, 'libnative-lib.so'), new File(basedir, 'src/main/cpp/native-lib.c')])

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').absolutePath}\n" +
        "android_custom_package=com.soltara.malayalamvs\n"
