/*
 * Builds one quarter-circle corner: an arc from 180 to 270 degrees inside a square twice the
 * scaled size, adds a matching shadow, and records where the arc ends.
 */
package unnamed;

public final class ArcPathShape extends CornerShape {
    @Override
    public final void addArc(PathBuilder path, float scale, float size) {
        float radius = size * scale;
        path.reset(radius, 180f, 90f);
        float diameter = radius * 2f;
        ArcOperation arc = new ArcOperation(0f, 0f, diameter, diameter);
        arc.startAngle = 180f;
        arc.sweepAngle = 90f;
        path.operations.add(arc);
        ArcShadow shadow = new ArcShadow(arc);
        path.addShadowConnection(180f);
        path.shadowOperations.add(shadow);
        path.currentShadowAngle = 270f;
        // center and arcRadius both equal radius, so size 4 at scale 2 gives a 16-wide box and an
        // end point of about (8, 0).
        float center = (0f + diameter) * 0.5f;
        float arcRadius = (diameter - 0f) / 2f;
        // End point of the arc at 270 degrees
        path.endX = (float) Math.cos(Math.toRadians(270.0)) * arcRadius + center;
        path.endY = arcRadius * (float) Math.sin(Math.toRadians(270.0)) + center;
    }
}
