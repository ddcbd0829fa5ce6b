package unnamed;

import android.graphics.Path;

import java.util.List;

import org.json.JSONObject;

class PathAnimation extends t<bz, Path> {

  /**
   * One Path is reused for every conversion. The next call overwrites it, so a caller must copy it
   * to keep it.
   */
  private final Path path = new Path();

  private PathAnimation(List<az<bz>> keyframes,
      bz initialDrawnContent) {
    super(keyframes, initialDrawnContent);
  }

  @Override
  public u<?, Path> b() {
    if (!e()) {
      return new ConstantKeyframes<>(
          a(b_3));
    } else {
      return new cc(a_3);
    }
  }

  @Override
  Path a(bz shapeData) {
    // Clears earlier contents before ShapeDataUtils fills the path.
    path.reset();
    ShapeDataUtils.toPath(shapeData, path);
    return path;
  }

  static final class PathAnimationParser {
    static PathAnimation parse(JSONObject json,AnimationComposition composition) {
      s.a parseResult = s
          .a(json, composition.getFrameRate(), composition, bz.a.a).a();
      return new PathAnimation(parseResult.a, (bz) parseResult.b);
    }
  }
}
