// Run by gmavenplus at generate-sources. Maven puts no AAR on a class path: each AAR dependency is
// unpacked into target/aars/<groupId>_<artifactId>/ and stands on the class path as its classes.jar.
// Then Debian's aapt makes R (for the app and each AAR with resources) and the resource APK, and
// Robolectric is told where to find them.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def resArgs = ['-S', new File(project.basedir, 'src/main/res').path]
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aars/${aar.groupId}_${aar.artifactId}")
    new ZipFile(aar.file).withCloseable { zip ->
        zip.entries().each { entry ->
            def out = new File(dir, entry.name)
            if (entry.directory) {
                out.mkdirs()
            } else {
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(entry).bytes
            }
        }
    }
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    aar.artifactHandler = handler
    aar.file = new File(dir, 'classes.jar')
    def res = new File(dir, 'res')
    if (res.list()) {
        resArgs += ['-S', res.path]
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def generated = new File(target, 'generated-sources/aapt')
generated.mkdirs()
def apk = new File(target, 'resources.ap_')
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
               '-I', project.properties['framework.res']] + resArgs +
        ['--extra-packages', packages.join(':'), '-J', generated.path, '-F', apk.path]
def aapt = command.execute()
aapt.waitForProcessOutput(System.out, System.err)
if (aapt.exitValue() != 0) {
    throw new IllegalStateException('aapt failed: ' + command.join(' '))
}
project.addCompileSourceRoot(generated.path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.absolutePath}\n" +
        "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_custom_package=com.dev.ipmat\n"
